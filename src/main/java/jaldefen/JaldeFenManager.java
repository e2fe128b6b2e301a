/*
 * Builds, updates and releases template-driven card views for notification entities and live data.
 * The constructor sets options on the resolver: a storage path, click interception and a
 * CardContentListener. Every creation method funnels into the private createAndBindCard, which
 * resolves a card by id and layout path, registers it with the applet manager, tags its view and
 * pushes JSON content into it. Updates and removals look a card up by id in the manager first and
 * fall back to the resolver. Release methods act on both holders, resolver first, then manager.
 */
package jaldefen;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.android.vivo.tws.vivotws.R;
import com.vivo.nuwaengine.resolve.AppletManager;
import com.vivo.nuwaengine.resolve.AppletViewResolver;
import com.vivo.nuwaengine.resolve.ResolvedCard;
import com.vivo.nuwaengine.resolve.ResolverOptions;
import com.vivo.vipc.common.database.entity.NotificationTableEntity;
import com.vivo.vipc.common.database.entity.RegisterTableEntity;
import com.vivo.vipc.consumer.api.NuwaView;
import com.vivo.vipc.livedata.LiveData;

import java.util.Objects;

import app.pririrex.sdk.VipcLog;

import vipc.consumer.CardApi;

public class JaldeFenManager implements CardApi {

  private Context context;
  private AppletViewResolver appletViewResolver;
  private AppletManager appletManager;

  /**
   * Key under which each card view keeps its NotificationTableEntity via setTag. updateCardContent
   * replaces that entity, and removeCard clears it to null. Cards built from live data or a path
   * store null.
   */
  public static int tagKey = R.id.ALT;

  public JaldeFenManager(Context context) {
    this.context = context;
    appletManager = AppletManager.getInstance();
    appletViewResolver = AppletViewResolver.getInstance();

    // Options are set in the constructor, before any method here resolves a card.
    ResolverOptions authManagerOptions = new ResolverOptions.Builder(context)
            .setAppletStoragePath(
                    "/data/bbkcore")
            .setInterceptClickEvent(true)
            .setOnCardContentChangeListener(new CardContentListener(context))
            .build();
    appletViewResolver.setResolveOptions(authManagerOptions);
  }

  /**
   * Returns the bound view, or null when the resolver yields no card or the card has no view.
   */
  private View createAndBindCard(
      Context context, ViewGroup container, long cardId, String cardLayoutPath,
      String cardContent, Object tag) {
    ResolvedCard resolvedCard = appletViewResolver.getResolvedCard(cardId, cardLayoutPath,
        context, container);
    // On a failed resolve the id is still released on the resolver before returning null, and
    // nothing is registered with the manager.
    if (resolvedCard == null) {
      appletViewResolver.releaseResolvedCard(cardId);
      VipcLog.logDebug("NuwaApi", "createAndBindCard: error null card");
      return null;
    }
    // Registering here lets updateCardContent and removeCard find the card by id through the
    // manager.
    appletManager.setResolvedCard(cardId, resolvedCard);

    View result = resolvedCard.getResolvedView();
    // The card is already registered with the manager here, so a null view still leaves its entry
    // there until it is released.
    if (result == null) {
      return null;
    }
    result.setTag(tagKey, tag);

    // Existing children are removed first, so the container ends up holding only this view; a null
    // container leaves the view unattached.
    if (container != null) {
      if (container.getChildCount() != 0) {
        VipcLog.logDebug("NuwaApi", "createAndBindCard: remove all child views");
        container.removeAllViews();
      }
      VipcLog.logDebug("NuwaApi", "createAndBindCard: add child view");
      container.addView(result);
    }
    VipcLog.logDebug("NuwaApi", "createAndBindCard: card view generated");
    // Content is applied last, after the view is tagged and, when a container was given, attached.
    resolvedCard.getAppletUpdateHelper().applyUpdateForCard(cardContent);
    return result;
  }

  /**
   * Passes the same id to both holders, resolver first, then manager.
   */
  @Override
  public void releaseOtherCardsExcept(long currentCardId) {
    VipcLog.logDebug("NuwaApi", "releaseOtherCardsExcept: enter id=" + currentCardId);
    appletViewResolver.releaseOtherCardsExcept(currentCardId);
    appletManager.releaseOtherCardsExcept(currentCardId);
  }

  /**
   * Releases both holders and then nulls both fields; releaseAllCardsAndLog releases the same
   * holders but keeps the references.
   */
  @Override
  public void releaseAllCards() {

    if (appletViewResolver != null) {
      appletViewResolver.releaseAllCards();
      appletViewResolver = null;
    }

    if (appletManager != null) {
      appletManager.releaseAllCards();
      appletManager = null;
    }

  }

  @Override
  public void updateCardContent(NotificationTableEntity notificationTableEntity) {
    VipcLog.logDebug("NuwaApi", "updateCardContent: enter " + notificationTableEntity);
    if (notificationTableEntity == null) {
      VipcLog.logDebug("NuwaApi", "updateCardContent: notificationTableEntity is null");
      return;
    }

    // The manager is asked first and the single-argument resolver lookup is the fallback; the
    // update is dropped only when both miss.
    ResolvedCard resolvedCard = appletManager.getResolvedCard(notificationTableEntity.mId);
    if (resolvedCard == null) {
      VipcLog.logDebug("NuwaApi", "updateCardContent: fallback to fetch resolvedCard");
      resolvedCard = appletViewResolver.getResolvedCard(notificationTableEntity.mId);
    }
    if (resolvedCard == null) {
      VipcLog.logDebug("NuwaApi", "updateCardContent: resolvedCard is null, just return");
      return;
    }
    View resolvedView = resolvedCard.getResolvedView();
    // The tag is replaced with the new entity before content is applied, so the view points at the
    // latest notification.
    if (resolvedView != null) {
      resolvedView.setTag(tagKey, notificationTableEntity);
    }
    resolvedCard.getAppletUpdateHelper().applyUpdateForCard(notificationTableEntity.mNuwaJsonContent);
  }

  @Override
  public View createAndBindCard(Context context, ViewGroup container,
                                RegisterTableEntity registerTableEntity,
                                NotificationTableEntity notificationTableEntity) {
    // Each missing argument returns null with a log entry; container may be null, and the view is
    // then built but not attached.
    if (context == null) {
      VipcLog.logDebug("NuwaApi", "createAndBindCard: context is null");

      return null;
    }

    if (registerTableEntity == null) {
      VipcLog.logDebug("NuwaApi", "createAndBindCard: registerTableEntity is null");
      return null;
    }

    if (notificationTableEntity == null) {
      VipcLog.logDebug("NuwaApi", "createAndBindCard: notificationTableEntity is null");
      return null;
    }

    VipcLog.logDebug("NuwaApi", "createAndBindCard: registerTableEntity: registerTableEntity="
            + registerTableEntity);
    VipcLog.logDebug("NuwaApi", "createAndBindCard: registerTableEntity: notificationTableEntity="
            + notificationTableEntity);

    // The id comes from the notification, the layout path from the registration, and the tag is
    // the notification itself.
    return createAndBindCard(context, container,
            notificationTableEntity.mId, registerTableEntity.mNuwaLayoutPath,
            notificationTableEntity.mNuwaJsonContent, notificationTableEntity);

  }

  @Override
  public void removeCard(long cardId) {
    VipcLog.logDebug("NuwaApi", "removeCard: enter id=" + cardId);
    ResolvedCard resolvedCard = appletManager.getResolvedCard(cardId);
    if (resolvedCard == null) {
      VipcLog.logDebug("NuwaApi", "removeCard: fallback to fetch resolvedCard");
      resolvedCard = appletViewResolver.getResolvedCard(cardId);
    }
    if (resolvedCard == null) {
      VipcLog.logDebug("NuwaApi", "removeCard: resolvedCard is null");

      return;
    }

    View result = resolvedCard.getResolvedView();
    if (result != null) {
      // The tag is cleared before release so the view no longer refers to the notification entity.
      result.setTag(tagKey, null);
    }
    // Both holders are released even when only one of them returned the card.
    appletViewResolver.releaseResolvedCard(cardId);
    appletManager.releaseResolvedCard(cardId);
  }

  @Override
  public NuwaView createLiveDataCard(Context context, ViewGroup container, LiveData liveData) {
    if (context == null) {
      VipcLog.logDebug("NuwaApi", "createAndBindCard: context is null");
      return null;
    }
    if (liveData == null) {
      VipcLog.logDebug("NuwaApi", "createAndBindCard: liveData is null");
      return null;
    }
    String json = liveData.getDataAsString();
    // A null payload throws NullPointerException with this message instead of returning null as
    // the checks above do.
    Objects.requireNonNull(json, "createAndBindCard livedata = null!!!");

    View view = createAndBindCard(context, container,
        liveData.getId(), liveData.getNuwaLayoutPath(),
        json, null);
    // The CardInfo is built from the same JSON that was bound into the view.
    CardInfo cardInfo = new CardInfo(liveData.getPackageName(), liveData.getSchema(),
        liveData.getCmd(), json);
    if (view != null && container != null) {
      // container is dereferenced only when a view was produced and a container was given. The
      // NuwaView is returned even when view is null.
      container.setTag(cardInfo);
    }
    return new NuwaView(view, cardInfo);
  }

  @Override
  public void releaseAllCardsAndLog() {
    VipcLog.logDebug("NuwaApi", "releaseAllCards");
    appletViewResolver.releaseAllCards();
    appletManager.releaseAllCards();
  }

  @Override
  public View createCardFromPath(Context context, ViewGroup container, String cardFilePath,
      String cardContent) {
    if (context == null) {
      VipcLog.logDebug("NuwaApi", "createAndBindCard: context is null");

      return null;
    }
    if (TextUtils.isEmpty(cardFilePath)) {
      VipcLog.logDebug("NuwaApi", "createAndBindCard: path is null");
      return null;
    }
    // Every card built this way uses the fixed id 100, so they share one id in the resolver and
    // the manager. Only the path is checked; cardContent may be null or empty.
    return createAndBindCard(context, container,
        100, cardFilePath,
        cardContent, null);
  }
}
