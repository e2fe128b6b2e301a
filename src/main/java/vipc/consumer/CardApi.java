/*
 * Declares what a card consumer offers. Card views can be built from registration and notification
 * records, from a path string, or from live data. Card content can be updated from a notification
 * record, and cards can be released or removed by id, all but one, or all at once.
 */
package vipc.consumer;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.vivo.vipc.common.database.entity.NotificationTableEntity;
import com.vivo.vipc.common.database.entity.RegisterTableEntity;
import com.vivo.vipc.consumer.api.NuwaView;
import com.vivo.vipc.livedata.LiveData;

public interface CardApi {

    View createAndBindCard(Context context, ViewGroup root, RegisterTableEntity registerEntity, NotificationTableEntity notificationEntity);

    View createCardFromPath(Context context, ViewGroup root, String initString, String mFrom);

    NuwaView createLiveDataCard(Context context, ViewGroup root, LiveData liveData);

    void updateCardContent(NotificationTableEntity entity);

    void releaseOtherCardsExcept(long id);

    void removeCard(long id);

    void releaseAllCards();

    void releaseAllCardsAndLog();
}
