package com.lannovan.app;

/**
 * Declares no members, so it carries no string IDs.
 */
public final class R$string {

}
