package networktoolbox;

import android.content.Context;

public class RequestQueueFactory {

    public static RequestQueue create(Context context) {
        return new RequestQueue();
    }
}
