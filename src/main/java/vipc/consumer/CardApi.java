package vipc.consumer;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.vivo.vipc.common.database.entity.NotificationTableEntity;
import com.vivo.vipc.common.database.entity.RegisterTableEntity;
import com.vivo.vipc.consumer.api.NuwaView;
import com.vivo.vipc.livedata.LiveData;

/**
 * Operations for creating card views and showing, hiding or removing notifications.
 * ConsumerManager supplies the single instance.
 */
public interface CardApi {

    View createNotificationView(Context context, ViewGroup root, RegisterTableEntity registerEntity, NotificationTableEntity notificationEntity);

    View createTextView(Context context, ViewGroup root, String initString, String mFrom);

    NuwaView createLiveDataView(Context context, ViewGroup root, LiveData liveData);

    void showNotification(NotificationTableEntity entity);

    void hideNotification(long id);

    void removeNotification(long id);

    void clearAll();

    void release();
}
