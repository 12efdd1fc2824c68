/*
 * Inherits the whole InitActivity startup flow and adds nothing.
 */
package com.fenrovan.yuki.activity;

public class InitActivityLan extends InitActivity
{

}
