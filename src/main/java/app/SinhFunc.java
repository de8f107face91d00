package app;

import tcl.lang.TclException;

final class SinhFunc extends MathFunction {
    final ExprValue evaluate(Interpreter interp, TclValue arr[])
                                    throws TclException {
        double d = ExprArgs.toDouble(interp, arr[0]);
        // sinh d = (e^d - e^-d) / 2. For example, d = 1 gives (2.7183 - 0.3679) / 2 = 1.1752.
        double ePos = Math.pow(Math.E, d);
        double eNeg = Math.pow(Math.E, (-1 * d));
        DoubleCheck.check(interp, ePos);
        DoubleCheck.check(interp, eNeg);
        ExprValue res = new ExprValue((ePos - eNeg) / 2.0);
        return res;
    }
}
