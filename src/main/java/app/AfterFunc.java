package app;

import tcl.lang.TclException;

final class AfterFunc extends MathFunction {
    
    final ExprValue evaluate(Interpreter interp, TclValue arr[]) throws TclException {
        interp.longResultSet = true;
        // The cast truncates toward zero, so 2.9 gives 2 and -2.9 gives -2.
        interp.longResult =  (long) ExprArgs.toDouble(interp, arr[0]);
        return ExprResults.fromLongResult(interp);
    }
}
