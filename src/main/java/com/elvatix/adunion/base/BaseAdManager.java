/*
 * Empty abstract base that FullScreenAdManager extends.
 */
package com.elvatix.adunion.base;

public abstract class BaseAdManager {

}
