package com.lannovan.app;

/**
 * Declares no members, so it carries no mipmap IDs.
 */
public final class R$mipmap {

}
