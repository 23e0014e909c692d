/*
 * Empty class with no members.
 */
package com.norrabex.prod;

public class fragmentTest {
}
