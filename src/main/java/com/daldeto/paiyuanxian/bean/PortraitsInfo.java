/*
 * Declares an empty class with no fields or methods, so an instance carries no data.
 */
package com.daldeto.paiyuanxian.bean;

public class PortraitsInfo {
}
