#!/bin/bash
# Build step (generate-test-resources): the stand-in back end's TLS key for the host names the app
# hard-codes (maps.googleapis.com, api.stripe.com), and a trust store holding its certificate for
# the JVM that runs the app (javax.net.ssl.trustStore). Made once, with the JDK's keytool.
set -e
D=target/tls
[ -f $D/truststore.p12 ] && exit 0
mkdir -p $D
rm -f $D/server.p12 $D/server.cer
keytool -genkeypair -alias stub -keyalg RSA -keysize 2048 -validity 3650 -dname CN=localhost \
  -ext SAN=dns:localhost,dns:maps.googleapis.com,dns:api.stripe.com,ip:127.0.0.1 \
  -keystore $D/server.p12 -storetype PKCS12 -storepass changeit -keypass changeit
keytool -exportcert -rfc -alias stub -keystore $D/server.p12 -storepass changeit -file $D/server.cer
keytool -importcert -noprompt -alias stub -file $D/server.cer -keystore $D/truststore.p12 -storetype PKCS12 -storepass changeit
