/*
 * Carries one ValidateCode string beside the inherited response state; the field is
 * package-visible and starts empty, not null.
 */
package com.zendatra.healthy.entity.response;

import com.zendatra.healthy.entity.base.ResponseEntity;

public class ValidateCodeResponse extends ResponseEntity{
    String ValidateCode = "";

    public String getValidateCode() {
        return ValidateCode;
    }
    public void setValidateCode(String validateCode) {
        ValidateCode = validateCode;
    }
}
