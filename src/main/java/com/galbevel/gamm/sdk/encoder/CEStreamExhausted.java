/*
 * IOException subtype with no message, constructor or fields of its own.
 */
package com.galbevel.gamm.sdk.encoder;

import java.io.IOException;

@SuppressWarnings("serial")
public class CEStreamExhausted extends IOException
{
}
