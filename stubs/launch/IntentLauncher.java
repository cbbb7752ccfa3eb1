/* Stand-in for AndroidX's ActivityResultLauncher. */
package launch;

public abstract class IntentLauncher {
    public abstract void launch(Object input);
}
