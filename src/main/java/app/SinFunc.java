package app;

import tcl.lang.TclException;

final class SinFunc extends MathFunction {
    final ExprValue evaluate(Interpreter interp, TclValue arr[]) throws TclException {
        double d;
        // Only the first argument is used, and it is taken in radians.
        d = ExprArgs.toDouble(interp, arr[0]);
        return new ExprValue(Math.sin(d));
    }
}
