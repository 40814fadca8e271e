package com.company.product.lib.nimble.api.accessor;

import lombok.Getter;

/**
 * The {"data": …} envelope of the array's answers.
 */
@Getter
class DataResponseDto<T> {
    /**
     * Null when the answer carries no "data" key.
     */
    private T data;
}
