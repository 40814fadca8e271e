/*
 * Holds login credentials; its toString prints only the user name and leaves the password out.
 */
package com.company.product.lib.nimble.dto;

import lombok.AllArgsConstructor;
import lombok.Getter;

@Getter
@AllArgsConstructor
public class HpeNimbleUserDto {
    private String userName;
    private String password;

    @Override
    public String toString() {
        return "HpeNimbleUserDto { userName='" + userName + '}';
    }
}
