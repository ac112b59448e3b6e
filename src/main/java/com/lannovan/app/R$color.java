package com.lannovan.app;

/**
 * Declares no members, so it carries no color IDs.
 */
public final class R$color {

}
