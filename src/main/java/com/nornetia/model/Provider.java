package com.nornetia.model;

/**
 * The sign-in providers.
 */
public enum Provider {
    NORNETIA("nornetia"),
    FACEBOOK("facebook");

    private final String mProviderValue;

    Provider(final String providerValue) {
        mProviderValue = providerValue;
    }

    /**
     * @return The provider's name for the backend.
     */
    public String getProviderValue() {
        return mProviderValue;
    }
}
