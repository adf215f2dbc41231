/*
 * Wraps a raw binder in a Messenger only after the binder reports the Messenger interface, then
 * forwards each message through that Messenger.
 */
package app.task;

import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

/** Sends messages through a binder that belongs to a Messenger. */
public final class BinderMessenger {
    private final Messenger messenger;

    /**
     * Throws RemoteException for a binder that is not a Messenger's.
     */
    public BinderMessenger(IBinder binder) throws RemoteException {
        // Asking for the descriptor is itself a binder call, so a dead binder also fails here with
        // RemoteException; a null descriptor appears as "null" in the message.
        String descriptor = binder.getInterfaceDescriptor();
        if (!"android.os.IMessenger".equals(descriptor)) {
            throw new RemoteException("Invalid interface descriptor: " + descriptor);
        }
        this.messenger = new Messenger(binder);
    }

    public void send(Message message) throws RemoteException {
        this.messenger.send(message);
    }
}
