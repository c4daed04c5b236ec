package com.sollevik.sollevik.models;

/**
 * @jsdoc object
 * @name com.sollevik.sollevik.models.ApiToken
 * @property {string} token
 * @property {int} climberId
 */
public class ApiToken {
    /**
     * Holds a token together with the climber id it belongs to.
     */
    public String token;
    public int climberId;

    public ApiToken(String token, int climberId) {
        this.token = token;
        this.climberId = climberId;
    }
}
