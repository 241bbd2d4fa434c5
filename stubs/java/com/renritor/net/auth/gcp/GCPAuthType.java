// Stand-in for the GCP sign-in bundle's GCPAuthType (a sign-in service, not part of this repository).
package com.renritor.net.auth.gcp;

public enum GCPAuthType {
    SERVICE_ACCOUNT,
    PREGENERATED_OAUTH,
    SSO_OVER_CLI,
    SESSION_CREDENTIALS,
    ACCESS_TOKEN,
    DEFAULT
}
