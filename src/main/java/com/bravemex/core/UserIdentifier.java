/*
 * Tracks the current user and builds identify requests, capping how many are built and dropping
 * oversized ids and traits. reidentify resends the known user with stored traits, or an anonymous
 * id when no user id is set. Both paths go through buildIdentifyRequest, which counts calls,
 * updates the stored identity and traits, and fills the request. The identifiedUsers set is shared
 * with callers through the constructor and getter and marks users already identified. reset clears
 * the count and that set but keeps the stored user id and traits.
 */
package com.bravemex.core;

import logging.TaggedLogger;

import app.persistence.UserType;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import identify.IdentifyRequest;

class UserIdentifier {

    private final TaggedLogger logger = new TaggedLogger("BraveMexIdentify");
    private final Set identifiedUsers;
    private String userId;
    private UserType identityType;
    /**
     * Counts every buildIdentifyRequest call, including calls that return null; only reset sets it
     * back to 0.
     */
    private Integer identifyCallCount = 0;
    private Map userTraits;

    UserIdentifier(Set identifiedUsers, String userId, UserType identityType, Map userTraits) {
        this.identifiedUsers = identifiedUsers;
        this.userId = userId;
        this.identityType = identityType;
        this.userTraits = userTraits;
    }

    public IdentifyRequest.IdentifyRequestBuilder reidentify(String anonymousUserId) {
        // An empty user id is treated the same as none, so an anonymous request is built instead.
        if (userId != null && userId.length() > 0) {
            return buildIdentifyRequest(userId, userTraits, Boolean.FALSE);
        } else {
            return buildIdentifyRequest(anonymousUserId, null, Boolean.TRUE);
        }
    }

    public IdentifyRequest.IdentifyRequestBuilder buildIdentifyRequest(String identifier, Map traits, Boolean isAnonymous) {
        identifyCallCount++;
        // Calls 1 to 10 proceed, with a warning on the 10th; from the 11th on, null is returned
        // until reset.
        if (identifyCallCount > 10) {
            BraveMexCore.logError("Max identify calls reached");

            return null;
        } else {
            if (identifyCallCount == 10) {
                this.logger.warn("More than 10identify calls on this page. Ignoring future calls.");
            }

            // The limit counts chars, not bytes; an oversized id returns null, but the call still
            // counts toward the limit.
            if (identifier.length() > 1024) {
                BraveMexCore.logError("Too large userID passed to identify() (max 1024 characters)");
                this.logger.error("Too large userID passed to identify() (max 1024 characters)");

                return null;
            } else {
                // alreadyIdentified is computed before the identifier is added below, so a user's
                // first identify sends false and later ones send true.
                IdentifyRequest.IdentifyRequestBuilder identifyRequestBuilder = IdentifyRequest.newBuilder().setUserId(identifier).setIsAnonymous(isAnonymous).setAlreadyIdentified(!this.identifiedUsers.isEmpty() && this.identifiedUsers.contains(identifier));

                // An anonymous request changes only the type; the stored user id and traits of an
                // earlier identified user are kept.
                if (isAnonymous) {
                    this.identityType = UserType.ANONYMOUS;
                } else {
                    this.identifiedUsers.add(identifier);
                    this.userId = identifier;
                    this.identityType = UserType.IDENTIFIED;
                    this.userTraits = traits;
                }

                if (traits == null) {
                    return identifyRequestBuilder;
                } else {
                    // Iterate over a copy, as rejected traits are removed from the stored map, which may be the same map
                    for (Map.Entry entry : (Set<Map.Entry>) new HashMap(traits).entrySet()) {
                        String key = (String) entry.getKey();
                        String value = (String) entry.getValue();

                        // Values are limited to 1024 chars, while keys are limited to 128 UTF-8
                        // bytes: a 50-character key made of 3-byte characters is 150 bytes and is
                        // dropped.
                        if (value.length() > 1024) {
                            this.logger.warn("Ignoring large user trait value for key " + key + " (max 1024 characters)");
                            if (this.userTraits != null) {
                                this.userTraits.remove(key);
                            }
                        } else {
                            byte[] keyBytes = key.getBytes(StandardCharsets.UTF_8);

                            if (keyBytes.length > 128) {
                                this.logger.warn("Ignoring large user trait key " + key);
                                if (this.userTraits != null) {
                                    this.userTraits.remove(key);
                                }
                            } else {
                                // "name" and "email" go to dedicated request fields; every other
                                // key becomes a generic trait.
                                switch (key) {
                                    case "name":
                                        identifyRequestBuilder.setName(value);
                                        break;
                                    case "email":
                                        identifyRequestBuilder.setEmail(value);
                                        break;
                                    default:
                                        identifyRequestBuilder.putTrait(key, value);
                                }
                            }
                        }
                    }

                    return identifyRequestBuilder;
                }
            }
        }
    }

    public UserType getIdentityType() {
        return this.identityType;
    }

    public String getUserId() {
        return this.userId;
    }

    public Map getUserTraits() {
        return this.userTraits;
    }

    public Set getIdentifiedUsers() {
        return this.identifiedUsers;
    }

    public void reset() {
        this.identifyCallCount = 0;
        // The set is cleared in place, so any holder of the shared set also sees it empty.
        this.identifiedUsers.clear();
    }

}
