// Stand-in for qunar.lego.utils.FormPart (the library isn't served): one field of a form POST.
package qunar.lego.utils;

public class FormPart {
    public final String name;
    public final String value;

    public FormPart(String name, String value) {
        this.name = name;
        this.value = value;
    }
}
