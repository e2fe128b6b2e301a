/*
 * Holds a Context as the content-change listener passed to the card resolver; it declares no
 * methods of its own.
 */
package jaldefen;

import android.content.Context;

import com.vivo.nuwaengine.update.OnCardContentChangeListener;

public class CardContentListener implements OnCardContentChangeListener {
  private Context context;

  public CardContentListener(Context context) {
    this.context = context;
  }

}
