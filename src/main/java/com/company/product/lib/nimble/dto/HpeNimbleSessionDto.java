/*
 * Mutable session data whose toString leaves out the token, so printing a session does not show
 * it.
 */
package com.company.product.lib.nimble.dto;

import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

@Getter
@Setter
@ToString
public class HpeNimbleSessionDto {
    @ToString.Exclude
    private String token;
    private Long creationDate;
    private String username;
}
