/*
 * Account record mapped from the database, with order IDs held as map values; stored fields it
 * lacks are ignored.
 */
package com.alroza.traceartist.util;

import com.shaded.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.HashMap;
import java.util.UUID;

@JsonIgnoreProperties(ignoreUnknown=true)
public class User
{
    public String name = "";
    public String password = "";
    public String email = "";
    public HashMap<String, String> orderIDs = new HashMap<>();

    public User()
    {
    }

    public User(String username)
    {
        this.name = username;
    }

    /**
     * Returns the first length characters of a random UUID string; lengths above 36 throw
     * StringIndexOutOfBoundsException.
     */
    public static String getRandomSring(int length)
    {
        UUID uuid = UUID.randomUUID();
        String str = uuid.toString();
        return str.substring(0, length);
    }
}
