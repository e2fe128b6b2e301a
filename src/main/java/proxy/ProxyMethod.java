/*
 * Runtime-retained method annotation for proxied methods, with a required code and a level
 * defaulting to 1.
 */
package proxy;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * @Description 用于创建动态代理方法的注解
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface ProxyMethod {

    int code();

    int level() default 1;
}
