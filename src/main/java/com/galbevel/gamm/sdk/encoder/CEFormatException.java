/*
 * IOException subtype whose only constructor passes its description through as the message.
 */
package com.galbevel.gamm.sdk.encoder;

import java.io.IOException;

@SuppressWarnings("serial")
public class CEFormatException extends IOException
{
    public CEFormatException(String description)
    {
        super(description);
    }
}
