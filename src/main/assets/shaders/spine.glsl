uniform mat4 uMVMatrix;
attribute vec2 aPosition;
attribute vec2 aTexCoord;
attribute vec4 aColor;
varying vec2 vTexCoord;
varying vec4 vColor;

void main() {
    vTexCoord = aTexCoord;
    vColor = aColor;
    gl_Position = uMVMatrix * vec4(aPosition, 0.0, 1.0);
}
// fragment
precision mediump float;
uniform sampler2D uTexture;
varying vec2 vTexCoord;
varying vec4 vColor;

void main() {
    gl_FragColor = texture2D(uTexture, vTexCoord) * vColor;
}
