/*
 * Callbacks PinView makes while a new PIN is entered, confirmed and saved.
 */
package talritra.video.locker.hide.vault.pinlock;

public interface PinEntrySetupListener {

    public void onPinEntered(String pin);

    public void onPinConfirmed(String pin);

    public void onPinMismatch();

    public void onPinSet(String pin);
}
