// Stand-in for UMP's FormError (not served here): no form error ever arises here.
package com.google.android.ump;

public class FormError {
}
