/*
 * Stand-in for Aliyun's log producer (LogProducerConfig): where a client sends its logs and with
 * which keys. The endpoint is a URL (https:// is put before one that names none).
 */
package com.aliyun.sls.android.producer;

public class LogProducerConfig {
    final String endpoint;
    final String project;
    final String logstore;
    volatile String accessKeyId;
    /**
     * This stub keeps the secret but its client never sends or signs with it, unlike Aliyun's SDK.
     */
    volatile String accessKeySecret;
    volatile String securityToken;

    public LogProducerConfig(String endpoint, String project, String logstore, String accessKeyId, String accessKeySecret)
            throws LogProducerException {
        this(endpoint, project, logstore, accessKeyId, accessKeySecret, null);
    }

    public LogProducerConfig(String endpoint, String project, String logstore, String accessKeyId, String accessKeySecret,
                             String securityToken) throws LogProducerException {
        if (endpoint == null || endpoint.isEmpty() || project == null || project.isEmpty() || logstore == null
                || logstore.isEmpty()) {
            throw new LogProducerException("endpoint, project and logstore are needed");
        }
        this.endpoint = endpoint.contains("://") ? endpoint : "https://" + endpoint;
        this.project = project;
        this.logstore = logstore;
        resetSecurityToken(accessKeyId, accessKeySecret, securityToken);
    }

    public void resetSecurityToken(String accessKeyId, String accessKeySecret, String securityToken) {
        this.accessKeyId = accessKeyId;
        this.accessKeySecret = accessKeySecret;
        this.securityToken = securityToken;
    }
}
