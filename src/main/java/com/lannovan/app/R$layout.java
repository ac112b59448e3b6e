package com.lannovan.app;

/**
 * Declares no members, so it carries no layout IDs.
 */
public final class R$layout {

}
