/* Stand-in for the wingS library (org.wings): a text input that hides what is typed. */
package org.wings;

public class SPasswordField extends STextField {

    private static final long serialVersionUID = 1L;

    @Override
    protected String inputType() {
        return "password";
    }
}
