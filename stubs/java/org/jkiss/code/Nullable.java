// Stand-in for the host's org.jkiss.code.Nullable annotation (the host program is not part of this repository).
package org.jkiss.code;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.CLASS)
public @interface Nullable {
}
