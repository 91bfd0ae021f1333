// Stand-in for qunar.lego.utils.PitcherResponse (the library isn't served): the outcome of a Pitcher request.
package qunar.lego.utils;

public class PitcherResponse {
    /** The failure, or null when the server answered. */
    public Throwable e;
    public int respcode;
    public byte[] content;
}
