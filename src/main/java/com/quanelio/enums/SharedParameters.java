/*
 * Declares fourteen constants with no fields or methods, so each carries meaning only through its
 * name, such as sharedPersonId or sharedToken.
 */
package com.quanelio.enums;

public enum SharedParameters {
    sharedCountries,
    sharedIndustries,
    sharedLanguages,
    sharedResumeId,
    sharedPersonResumeId,
    sharedResId,
    sharedPrefId,
    sharedPersonId,
    sharedEmail,
    sharedFirstName,
    sharedLastName,
    sharedUserName,
    sharedPassword,
    sharedToken,
}
