// Stand-in for Create's contraption.
package com.simibubi.create.content.contraptions;

public class Contraption {
}
