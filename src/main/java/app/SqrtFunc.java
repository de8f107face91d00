package app;

import tcl.lang.TclException;

final class SqrtFunc extends MathFunction {
    final ExprValue evaluate(Interpreter interp, TclValue arr[]) throws TclException {
        double d;
        // Only the first argument is used. A negative input gives NaN from Math.sqrt.
        d = ExprArgs.toDouble(interp, arr[0]);
        return new ExprValue(Math.sqrt(d));
    }
}
