package com.zalmevik.conference.util;

import androidx.annotation.Nullable;

import com.ju.lib.utils.log.LogUtil;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;

public class ReflectUtil {
    private static final String TAG = "ReflectUtil";
    
    /**
     * 根据名称反射获取实例
     *
     * @param className 名称
     * @return 实例
     */
    @Nullable
    public static Object newInstance(String className) {
        Class<?> clz;

        try {
            clz = Class.forName(className);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }

        // Interfaces and abstract classes cannot be instantiated, so they return null here instead
        // of reaching newInstance.
        if (clz.isInterface() || Modifier.isAbstract(clz.getModifiers())) {
            return null;
        }

        try {
            // This needs an accessible no-argument constructor. Any failure, including one thrown
            // by the constructor, returns null.
            return clz.newInstance();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * 根据名称反射执行静态方法
     *
     * 例:
     * 案例一: 执行无参、无返回值的方法
     *  ReflectUtil.invokeStatic("com.zalmevik.TEST", "test", Void.class);
     *  public class TEST {
     *      public static void test() {
     *          ...
     *      }
     *  }
     *
     *
     * 案例二: 执行有参、有返回值的方法
     *  String result = ReflectUtil.invokeStatic("com.zalmevik.TEST", "test", String.class, "hisense");
     *  public class TEST {
     *      public static String test(String param) {
     *          ...
     *          return "Hello";
     *      }
     *  }
     *
     * @param className 类名
     * @param methodName 方法名
     * @param returnClz 返回值类型, Void void表示无返回值(无结果), String返回String类型
     * @param args 参数
     * @param <T> 范型
     * @return 方法执行结果
     */
    @Nullable
    public static <T> T invokeStatic(String className, String methodName, @Nullable Class<T> returnClz,
                              @Nullable Object ...args) {
        try {
            Class<?> clz = Class.forName(className);
            Class<?>[] paramsClz;
            // Parameter types come from each argument's runtime class. A declared int or interface
            // parameter won't match an Integer or a concrete argument. A null argument throws
            // here, and the call returns null.
            if (null == args) {
                paramsClz = new Class[0];
            } else {
                paramsClz = new Class[args.length];
                for (int i = 0, len = args.length; i < len; ++i) {
                    paramsClz[i] = args[i].getClass();
                }
            }
            // Only methods declared by this class itself are found, not inherited ones.
            Method method = clz.getDeclaredMethod(methodName, paramsClz);
            // There is no setAccessible here, so an inaccessible method throws and the call
            // returns null.
            Object result = method.invoke(null, args);
            // Primitive results arrive boxed, so returnClz must be the wrapper class. A mismatched
            // type throws and returns null. A null returnClz discards the result.
            return null == returnClz ? null : returnClz.cast(result);
        } catch (Exception e) {
            LogUtil.e(TAG, "invokeStatic, e:", e);
        }

        return null;
    }

    /**
     * 根据名称反射执行对象的方法
     *
     * 例:
     * 案例一: 执行无参、无返回值的方法
     *  ReflectUtil.invoke(TEST.class, test, "test", Void.class);
     *  public class TEST {
     *      public void test() {
     *          ...
     *      }
     *  }
     *
     *
     * 案例二: 执行有参、有返回值的方法
     *  String result = ReflectUtil.invoke(TEST.class, test, "test", String.class, "hisense");
     *  public class TEST {
     *      public String test(String param) {
     *          ...
     *          return "Hello";
     *      }
     *  }
     *
     *
     * @param clz 反射的类型
     * @param target 需要执行方法的对象
     * @param methodName 方法名
     * @param returnClz 返回值类型, Void void表示无返回值(无结果), String返回String类型
     * @param args 参数
     * @param <T> 返回值类型
     * @return 执行反射后的返回值
     */
    @Nullable
    public static <T> T invoke(Class<?> clz, Object target, String methodName,
                                @Nullable Class<T> returnClz, @Nullable Object ...args) {
        try {
            Class<?>[] paramsClz;
            if (null == args) {
                paramsClz = new Class[0];
            } else {
                paramsClz = new Class[args.length];
                for (int i = 0, len = args.length; i < len; ++i) {
                    paramsClz[i] = args[i].getClass();
                }
            }
            // The exact-type and declared-only rules from invokeStatic apply here too.
            // setAccessible below lets private methods run.
            Method method = clz.getDeclaredMethod(methodName, paramsClz);
            method.setAccessible(true);
            Object result = method.invoke(target, args);
            return null == returnClz ? null : returnClz.cast(result);
        } catch (Exception e) {
            LogUtil.e(TAG, "invoke, e:", e);
        }

        return null;
    }
}
