// Stand-in for the desugaring runtime's ThrowableExtension (no served artifact holds it alone):
// prints the stack trace, the one member the project calls.
package com.google.devtools.build.android.desugar.runtime;

public final class ThrowableExtension {
    private ThrowableExtension() {
    }

    public static void printStackTrace(Throwable throwable) {
        throwable.printStackTrace();
    }
}
