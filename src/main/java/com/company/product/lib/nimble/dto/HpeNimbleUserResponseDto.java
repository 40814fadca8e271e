/*
 * A user record read from users/detail, including the user's role.
 */
package com.company.product.lib.nimble.dto;

import lombok.Getter;
import lombok.ToString;

@Getter
@ToString
public class HpeNimbleUserResponseDto {
    private String id;
    private String name;
    private String role;
}
