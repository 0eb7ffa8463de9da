package app.ui;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

/**
 * Shows an error message with a retry action.
 */
public interface ErrorDisplay {

    void show(String message, Function0<Unit> onRetry);

    void dismiss();
}
