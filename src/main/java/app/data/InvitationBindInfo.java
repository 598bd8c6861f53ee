/*
 * Serializable holder for one nullable Long value, read through getValue.
 */
package app.data;

import java.io.Serializable;

public class InvitationBindInfo implements Serializable {

    public Long value;

    public Long getValue() {
        return value;
    }
}
