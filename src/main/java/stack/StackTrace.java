/*
 * Builds the stack frames of a script error. Frame's builder stores the line number, column
 * number, file name and function name under keys spelled like the setters. StackTrace declares no
 * members of its own apart from the nested Frame.
 */
package stack;

import com.bravemex.protobuf.EventProto;

public class StackTrace extends EventProto {

    /**
     * One stack frame of a script error.
     */
    public static class Frame extends EventProto {

        public static Builder newBuilder() {
            return new Builder();
        }

        public static class Builder extends EventProto.Builder {
            public Builder setLineNumber(int lineNumber) {
                put("lineNumber", lineNumber);
                return this;
            }

            public Builder setColumnNumber(int columnNumber) {
                put("columnNumber", columnNumber);
                return this;
            }

            public Builder setFileName(String fileName) {
                put("fileName", fileName);
                return this;
            }

            public Builder setFunctionName(String functionName) {
                put("functionName", functionName);
                return this;
            }
        }
    }
}
