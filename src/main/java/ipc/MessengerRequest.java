/*
 * One call to the messenger service: its id, message code and payload, plus a future that
 * completes with the reply Bundle or fails.
 */
package ipc;

import android.os.Bundle;
import android.os.Message;
import java.util.concurrent.CompletableFuture;

/** One request to the messenger service and its result. */
public final class MessengerRequest {
    public final int requestId;
    public final int what;
    public final Bundle data;
    public final CompletableFuture<Bundle> result = new CompletableFuture<>();

    public MessengerRequest(int requestId, int what, Bundle data) {
        this.requestId = requestId;
        this.what = what;
        this.data = data;
    }

    /** The message that carries this request, with the request id in arg1. */
    public Message toMessage() {
        // No target handler is set; arg1 carries the id and arg2 is 0, so id 7 with what 3 gives a
        // Message with what 3 and arg1 7.
        Message message = Message.obtain(null, this.what, this.requestId, 0);
        message.setData(this.data);
        return message;
    }

    public void fail(RequestException error) {
        // A future that has already completed keeps its first outcome, so a later failure has no
        // effect.
        this.result.completeExceptionally(error);
    }
}
