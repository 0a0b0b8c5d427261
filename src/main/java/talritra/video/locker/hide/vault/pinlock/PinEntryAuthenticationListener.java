/*
 * Callbacks PinView makes after a four-digit entry in authenticate mode.
 */
package talritra.video.locker.hide.vault.pinlock;

public interface PinEntryAuthenticationListener {

    public void onPinCorrect();

    public void onPinWrong();
}
