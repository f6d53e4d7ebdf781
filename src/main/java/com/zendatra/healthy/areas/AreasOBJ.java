/*
 * Empty public class with no fields, constructors or methods.
 */
package com.zendatra.healthy.areas;

public class AreasOBJ {

}
