package cn.m4399.operate;

/**
 * The user handed on when nobody is logged in.
 */
public class EmptyUser extends UserInfo {
}
