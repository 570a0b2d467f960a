package dev.patch.hwarchivepatch.client;

import static org.junit.jupiter.api.Assertions.assertEquals;

import dev.patch.hwarchivepatch.TestGame;

import org.junit.jupiter.api.Test;

class StartTest {
    @Test
    void mixinsApplyForInstalledMods() throws Exception {
        TestGame.start();
        System.out.println(TestGame.appliedMixins());
    }
}
