// Stand-in control: the test hooks of the stand-in native CTI library
// (stubs/native/ctripctiagentsdk.c), which plays the CTI server and the far end of the agent's calls.
package stubserver;

public class CtripCti {
    static {
        System.loadLibrary("ctripctiagentsdk");
    }

    /** An outside caller rings the logged-in agent; returns the call id, or null if the agent can't take it. */
    public static native String ring(String caller, String uui);

    /** The far end of the current call hangs up. */
    public static native void hangupRemote();

    /** The link to the CTI server drops and comes back. */
    public static native void dropLink();
}
