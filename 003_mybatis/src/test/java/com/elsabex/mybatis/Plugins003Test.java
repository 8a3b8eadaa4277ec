package com.elsabex.mybatis;

/**
 * 003 writes the same DAO, service and controller as 001, so it runs 001's tests against its own
 * plugins, which come first on its class path.
 */
public class Plugins003Test extends Plugins001Test {
}
