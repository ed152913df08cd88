/*
 * Provides one shared DefaultValues constant, built from five z_2.u() results.
 */
package defaults.empty;

import kotlin.collections.z_2;

public final class EmptyDefaults {

    public static final DefaultValues EMPTY =
            new DefaultValues(z_2.u(), z_2.u(), z_2.u(), z_2.u(),
                    z_2.u());
}
