package jdlocalizationsupport;

import java.util.ResourceBundle;

/**
 * Localized texts of one class: the key is looked up in the bundle "<owner's package>/Bundle"
 * as "<owner's simple class name>.<key>".
 */
public class JDLocalization {

    private final ResourceBundle bundle;
    private final String prefix;

    public JDLocalization(Object owner) {
        Class<?> c = owner.getClass();
        // Dots become slashes, so class a.b.C uses bundle a/b/Bundle with keys "C.<key>".
        bundle = ResourceBundle.getBundle(c.getPackageName().replace('.', '/') + "/Bundle");
        prefix = c.getSimpleName() + ".";
    }

    public String getLocalizedString(String key) {
        // Throws MissingResourceException when the key is absent.
        return bundle.getString(prefix + key);
    }
}
