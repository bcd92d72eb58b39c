/* Stand-in for the wingS library (org.wings): a plain container. */
package org.wings;

public class SPanel extends SContainer {

    private static final long serialVersionUID = 1L;
}
