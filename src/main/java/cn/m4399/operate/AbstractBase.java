/*
 * An empty abstract base type with no members or behavior of its own.
 */
package cn.m4399.operate;

public abstract class AbstractBase {

}
