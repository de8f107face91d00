package app;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.Hashtable;

/**
 * Finds and caches the TclPkgInvoker of a package and checks
 * the accessibility of classes and their members.
 */

public final class PkgInvokerRegistry {
    
    /**
     * Maps a package name to its invoker. A miss stores the default invoker, so the class lookup
     * runs once per package.
     */
    private static Hashtable invokers;
    private static PkgInvokerRegistry defaultInvoker;

    static {
        invokers = new Hashtable();
        defaultInvoker = new PkgInvokerRegistry();
    }

    /**
     * These are static pass-throughs to reflection. They make no accessibility check.
     */
    public static Object newInstance(Constructor constructor, Object args[])
            throws IllegalAccessException, InstantiationException,
            InvocationTargetException {
        return constructor.newInstance(args);
    }
    
    public static Object invokeMethod(Method method, Object obj,
            Object args[]) throws IllegalAccessException,
            InvocationTargetException {
        return method.invoke(obj, args);
    }
    
    public static Object getField(Field field, Object obj) throws IllegalAccessException {
        return field.get(obj);
    }
    
    public static void setField(Field field, Object obj, Object value) throws IllegalAccessException {
        field.set(obj, value);
    }
    
   
    /**
     * Determines which TclPkgInvoker should be used to call
     * methods or access fields for the specified class.  The package
     * name of the class is taken and a TclPkgInvoker class is looked
     * for in that package.  The results are cached per package.
     *
     * Results:
     *	Return the PkgInvoker used for the specified class, or returns
     *	the default invoker if no PkgInvoker was found.
     *
     * Side effects:
     *	If there is not PkgInvoker found for the specified package,
     *	then the default invoker is added to invokers Hashtable.
     */
    
    public static final PkgInvokerRegistry forClass(Class cls) {
        PkgInvokerRegistry pi;
        String clsName, prefix;
        Class invokerClass;
        int lastDot;
        
        /*
         *  Get the package name and see if there is an invoker for
         *  that package.
         */
        
        clsName = cls.getName();
        // For a.b.C the prefix is "a.b". A class with no package maps to the empty prefix.
        lastDot = clsName.lastIndexOf('.');
        if (lastDot == -1) {
            // the class is in the global namespace
            
            prefix = "";
        } else {
            // get the package name from the class name
	prefix = clsName.substring(0, lastDot);
        }

        pi = (PkgInvokerRegistry) invokers.get(prefix);
        if (pi == null) {
            // look for an invoker class in this package
            
            try {
                // Any failure to load or instantiate the class, or to cast it, falls back to the
                // default invoker.
                invokerClass = Class.forName(prefix + ".TclPkgInvoker");
                pi = (PkgInvokerRegistry) invokerClass.newInstance();
            } catch (Exception ex) {
                // no usable invoker in this package, so use the default one
            
                pi = defaultInvoker;
            }
        
            if (pi == null) {
                pi = defaultInvoker;
            }

            // know who to call next time

            invokers.put(prefix, pi);
        }
        return pi;
    }
    
    /**
     * True when the package has no usable TclPkgInvoker. The call also fills the cache.
     */
    public static boolean isDefaultClass(Class cls) {
        PkgInvokerRegistry pi = forClass(cls);
        return (pi == defaultInvoker ? true : false);
    }
    
    /**
     * Public is always accessible and private never is. Anything else is accessible only when its
     * package has its own invoker. The method, constructor and field checks below use the same
     * rule with the declaring class.
     */
    public static boolean isClassAccessible(Class cls) {
        int m = cls.getModifiers();
        if (Modifier.isPublic(m)) {
            return true;
        } else if (Modifier.isPrivate(m)) {
            return false;
        } else if (isDefaultClass(cls)) {
            return false;
        }
        return true;
    }
    
    public static boolean isMethodAccessible(Method method) {
        int m = method.getModifiers();
        if (Modifier.isPublic(m)) {
            return true;
        } else if (Modifier.isPrivate(m)) {
            return false;
        } else if (isDefaultClass(method.getDeclaringClass())) {
            return false;
        }
        return true;
    }
    
    public static boolean isConstructorAccessible(Constructor cons) {
        int m = cons.getModifiers();
        if (Modifier.isPublic(m)) {
            return true;
        } else if (Modifier.isPrivate(m)) {
            return false;
        } else if (isDefaultClass(cons.getDeclaringClass())) {
            return false;
        }
        return true;
    }
    
    public static boolean isFieldAccessible(Field field) {
        int m = field.getModifiers();
        if (Modifier.isPublic(m)) {
            return true;
        } else if (Modifier.isPrivate(m)) {
            return false;
        } else if (isDefaultClass(field.getDeclaringClass())) {
            return false;
        }
        return true;
    }
    
}
