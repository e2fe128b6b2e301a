/*
 * Process-wide singleton that lazily builds one CardApi implementation, using double-checked
 * locking on the class for both the manager and the consumer. The volatile fields make the
 * published objects visible to other threads. Only the context passed on the first getInstance
 * call is kept; later contexts are ignored.
 */
package vipc.consumer;

import android.content.Context;

import jaldefen.JaldeFenManager;

public class ConsumerManager {

    private volatile static ConsumerManager instance;

    private volatile CardApi consumer;

    private Context context;

    private ConsumerManager(Context context){
        this.context = context;
    }

    public static ConsumerManager getInstance(Context context){
        if (instance == null){
            synchronized (ConsumerManager.class){
                if (instance == null){
                    instance = new ConsumerManager(context);
                }
            }
        }
        return instance;
    }

    public CardApi getConsumer() {
        if (consumer == null){
            synchronized (ConsumerManager.class){
                if (consumer == null){
                    consumer = new JaldeFenManager(context);
                }
            }
        }
        return consumer;
    }

}
